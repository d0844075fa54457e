// Stand-ins for the servers DocIn60 calls, on this machine only:
// - DynamoDB: dynalite (from the npm registry), in memory, over TLS on 127.0.0.1:443 for
//   dynamodb.us-east-1.amazonaws.com; the tables `appointment` and `user` are made at start.
// - Cognito Identity: a plain stand-in on the same port for cognito-identity.us-east-1.amazonaws.com,
//   answering GetId and GetCredentialsForIdentity with an identity id and temporary credentials.
// - The doctor-number lookup, https://api.example:8080/twilio/lookup?country=CC, answering
//   <Number> from numbers.json, and 404 for a country it does not know.
// The hosts file beside this maps those names to 127.0.0.1; tls/ holds the certificate made at start.
var fs = require('fs'), https = require('https'), path = require('path'), crypto = require('crypto')
var dynalite = require('dynalite')

var tls = path.join(__dirname, 'tls')
var numbers = JSON.parse(fs.readFileSync(path.join(__dirname, 'numbers.json'), 'utf8'))

var pair = { key: fs.readFileSync(path.join(tls, 'key.pem')), cert: fs.readFileSync(path.join(tls, 'cert.pem')) }
var front = dynalite({ ssl: true, createTableMs: 0, key: pair.key, cert: pair.cert })
var dynamo = front.listeners('request')[0]
front.removeAllListeners('request')
front.on('request', function (req, res) {
  if (/^cognito-identity\./.test(req.headers.host || '')) cognito(req, res)
  else dynamo(req, res)
})

function cognito (req, res) {
  var body = ''
  req.on('data', function (chunk) { body += chunk })
  req.on('end', function () {
    var action = (req.headers['x-amz-target'] || '').split('.')[1]
    var input = JSON.parse(body || '{}')
    var answer
    if (action === 'GetId') {
      answer = { IdentityId: input.IdentityPoolId.split(':')[0] + ':' + crypto.randomUUID() }
    } else if (action === 'GetCredentialsForIdentity') {
      answer = { IdentityId: input.IdentityId, Credentials: {
        AccessKeyId: 'ASIA' + crypto.randomBytes(8).toString('hex').toUpperCase(),
        SecretKey: crypto.randomBytes(20).toString('base64'),
        SessionToken: crypto.randomBytes(32).toString('base64'),
        Expiration: Math.floor(Date.now() / 1000) + 3600 } }
    } else {
      res.writeHead(400, { 'Content-Type': 'application/x-amz-json-1.1' })
      return res.end(JSON.stringify({ __type: 'InvalidParameterException', message: 'Unknown action ' + action }))
    }
    res.writeHead(200, { 'Content-Type': 'application/x-amz-json-1.1' })
    res.end(JSON.stringify(answer))
  })
}

var lookup = https.createServer(pair, function (req, res) {
  var url = new URL(req.url, 'https://api.example')
  var number = url.pathname === '/twilio/lookup' && numbers[(url.searchParams.get('country') || '').toLowerCase()]
  if (!number) {
    res.writeHead(404, { 'Content-Type': 'text/xml' })
    return res.end('<Response><Error>No number for this country</Error></Response>')
  }
  res.writeHead(200, { 'Content-Type': 'text/xml' })
  res.end('<Response><Number>' + number + '</Number></Response>')
})

function createTable (name, key, type) {
  return new Promise(function (resolve, reject) {
    var body = JSON.stringify({ TableName: name, AttributeDefinitions: [{ AttributeName: key, AttributeType: type }],
      KeySchema: [{ AttributeName: key, KeyType: 'HASH' }],
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 } })
    var req = https.request({ host: '127.0.0.1', port: 443, method: 'POST', path: '/', rejectUnauthorized: false,
      headers: { 'Content-Type': 'application/x-amz-json-1.0', 'X-Amz-Target': 'DynamoDB_20120810.CreateTable',
        'X-Amz-Date': '20200101T000000Z', Host: 'dynamodb.us-east-1.amazonaws.com',
        Authorization: 'AWS4-HMAC-SHA256 Credential=stand-in/20200101/us-east-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0' } },
    function (res) {
      var out = ''
      res.on('data', function (c) { out += c })
      res.on('end', function () { res.statusCode === 200 ? resolve() : reject(new Error(out)) })
    })
    req.on('error', reject)
    req.end(body)
  })
}

front.listen(443, '127.0.0.1', function () {
  lookup.listen(8080, '127.0.0.1', function () {
    Promise.all([createTable('appointment', 'timestamp', 'N'), createTable('user', 'email', 'S')]).then(function () {
      console.log('stand-ins ready')
    }, function (err) { console.error(err); process.exit(1) })
  })
})
